// Stand-in for material's button listener interface a_2.
package com.google.android.material.button

interface a_2
