/*
 * Creates loggers that can be seeded with starting attributes.
 */
package app.logging2

import app.logger.Logger2

interface LoggerFactory {
    fun createLogger(initAttributes: Map<String, Any?> = emptyMap()): Logger2
}
