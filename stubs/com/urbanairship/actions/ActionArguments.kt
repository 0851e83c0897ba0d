// Stand-in for Urban Airship's ActionArguments (not served): the value and metadata an action runs with.
package com.urbanairship.actions

import android.os.Bundle

class ActionArguments(val value: ActionValue, val metadata: Bundle = Bundle())
