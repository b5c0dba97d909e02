package view

/** A type that holds a view. */
interface ViewContract
