/*
 * Unchecked exception that carries only a message, passed unchanged to RuntimeException.
 */
package unnamed;

public class ViewBindingException extends RuntimeException {
    public ViewBindingException(String message) {
        super(message);
    }
}
