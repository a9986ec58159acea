package di

import inject.ValueProvider

// Provides the Context.
interface ContextProvider : ValueProvider
