/*
 * Base type for ViewModel factories built on ViewModelProvider.Factory.
 */
package mvi

import androidx.lifecycle.ViewModelProvider

abstract class BaseViewModelFactory : ViewModelProvider.Factory
