/*
 * Converts raw response text into a typed result for callbacks.
 */
package app.parser;

public interface ResultParser<T> {
    T parse(String result);
}
