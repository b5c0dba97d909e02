package app.json2;

import jsonstream.TokenReader;

public interface ToNumberStrategy
{
    /**
     * Reads the next numeric token from the reader and returns it.
     */
    Number readNumber(TokenReader p0);
}
