package com.bralavia.jiaoyihu.app.ui.view

/**
 * Top-level, so it is importable from any file as DURATION.
 */
const val DURATION = 400L
