/*
 * An exception type that carries only a message up to ViewBindingException.
 */
package unnamed;

public class CodedException extends ViewBindingException {
    public CodedException(String str, int i) {
        super(str);
    }
}
