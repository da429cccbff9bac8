/*
 * Wraps a lambda as a Progress.Progressable, so each onProgress call passes the Progress straight
 * to the lambda.
 */
package com.obvitro.ui.decorator

import com.obvitro.indexer.utils.Progress

private class ComposeUIDecoratorProgressable(private val function: (Progress) -> Unit) :
    Progress.Progressable {
    override fun onProgress(progress: Progress) {
        function(progress)
    }
}
