// Stand-in for the Firebase SDK entry point (com.google.firebase.ktx.Firebase), which is not served
// here: the `database` and `analytics` extensions hang off it.
package com.google.firebase.ktx

object Firebase
