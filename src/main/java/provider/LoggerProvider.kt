package provider

import app.logging.LogDispatcher
import app.logging2.LogEngineFactoryImpl
import app.logging2.LoggerFactory
import app.logging3.SplittingLogWriter
import app.logging4.LogInstrumentationWriter
import app.logging4.MessageChunker
import logging.model.LogLevel
import logging.model.LogTransportSpec

object LoggerProvider {
    private val factory: LoggerFactory by lazy {
        LogEngineFactoryImpl(
            LogDispatcher(listOf(LogTransportSpec(SplittingLogWriter(MessageChunker(), LogInstrumentationWriter()), LogLevel.DEBUG)))
        )
    }

    @JvmStatic
    fun loggerFactory(): LoggerFactory = factory
}
