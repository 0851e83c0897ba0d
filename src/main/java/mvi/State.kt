package mvi

/**
 * A screen state that BaseViewModel folds reducers into.
 */
interface State
