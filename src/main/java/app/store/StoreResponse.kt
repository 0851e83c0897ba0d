package app.store

/**
 * Every state, including each failure, carries an origin, so callers can read it without first
 * checking which state this is.
 */
sealed class StoreResponse<out T> {
    abstract val origin: ResponseOrigin
    data class Loading(override val origin: ResponseOrigin) : StoreResponse<Nothing>()
    data class Data<out T>(val value : T, override val origin: ResponseOrigin) : StoreResponse<T>()
    data class NoNewData(override val origin: ResponseOrigin) : StoreResponse<Nothing>()

    sealed class Failure : StoreResponse<Nothing>() {
        data class Message(val message : String, override val origin: ResponseOrigin) : Failure()
        data class Exception(val error: Throwable, override val origin: ResponseOrigin) : Failure()
    }

    /**
     * Null for every state except Data, and also when a Data holds a null value.
     */
    val dataOrNull : T? get() = (this as? Data)?.value

    /**
     * Returns the value for Data and rethrows for a Failure. Loading and NoNewData throw
     * NullPointerException.
     */
    fun requireData() : T = when(this){
        is Data -> value
        is Failure -> throwFailure(this)
        else -> throw NullPointerException("there is no data in $this")
    }

    /**
     * Does nothing for Loading, Data and NoNewData.
     */
    fun throwIfError(){
        if(this is Failure) throwFailure(this)
    }

    /**
     * Stripping out the type from the failure cases because they don't need them.
     * This is useful when one has to change from a StoreResponse of one type to another.
     * */
    fun <R> retype(): StoreResponse<R> = when (this) {
        is Failure.Message -> this
        is Failure.Exception -> this
        is Loading -> this
        is NoNewData -> this
        is Data -> throw RuntimeException("cannot swap type for StoreResponse.Data")
    }

}
