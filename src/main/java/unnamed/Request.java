package unnamed;

/**
 * Base of the requests written to the proxy connection.
 */
public abstract class Request {
}
