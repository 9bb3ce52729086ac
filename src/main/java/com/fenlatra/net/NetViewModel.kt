/*
 * An empty, open ViewModel base that other view models can extend.
 */
package com.fenlatra.net

import androidx.lifecycle.ViewModel

open class NetViewModel : ViewModel()
