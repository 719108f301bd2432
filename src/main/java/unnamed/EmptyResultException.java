package unnamed;

/**
 * Thrown by the DAOs' single-value queries (see RxRoomHelper.createSingle) when the query finds no
 * row, so that the Single ends in an error instead of emitting null.
 */
public class EmptyResultException extends RuntimeException {
  public EmptyResultException(String message) {
    super(message);
  }
}
