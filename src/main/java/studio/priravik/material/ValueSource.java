package studio.priravik.material;

/**
 * Provides a double value.
 */
public interface ValueSource {
    double value();
}
