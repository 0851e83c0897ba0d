package mvi

import androidx.lifecycle.h0_2

/**
 * Base for factories that create these view models.
 */
abstract class BaseViewModelFactory : h0_2.b_2
