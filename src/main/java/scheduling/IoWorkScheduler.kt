package scheduling

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@JvmField
val IoWorkScheduler: CoroutineDispatcher = Dispatchers.IO
