/*
 * Holds a RowScope composable lambda that renders the text 去选课 at 17sp with weight 600, for use as
 * button content.
 */
package com.zenvetia.jixiang.learn

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

val purchaseCourseLambda: @Composable RowScope.() -> Unit = {
    Text("去选课", fontSize = 17.sp, fontWeight = FontWeight(600))
}
