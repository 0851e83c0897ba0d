package zenritia

import w0.d0_2

data class ActivityButtonTheme(
    val title: String,
    val buttonTitleTextColor: d0_2,
    val buttonBackgroundColor: d0_2,
    val buttonBorderColor: d0_2
)
