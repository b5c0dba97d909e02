package parsing;

import java.util.List;

/**
 * Implementations turn one error string into an untyped list.
 */
public interface ErrorParser {

    /**
     * Parses the given error text into a list.
     *
     * @param error the error text to parse
     * @return the parsed list
     */
    List parseError(String error);
}
