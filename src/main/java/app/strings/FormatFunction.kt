package app.strings

typealias FormatFunction = app.format.FormatFunction
typealias StringFormatFunction = app.format.FormatFunction
