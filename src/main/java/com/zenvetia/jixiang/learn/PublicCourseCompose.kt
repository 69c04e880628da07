package com.zenvetia.jixiang.learn

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Row content: a single "去选课" label, 17sp at weight 600.
 */
val publicCourseLambda: @Composable RowScope.() -> Unit = {
    Text("去选课", fontSize = 17.sp, fontWeight = FontWeight(600))
}
