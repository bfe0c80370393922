/*
 * Stand-in for Firebase's Kotlin entry point (firebase-common-ktx), which the app's analytics and
 * crash reports go through; the -ktx modules are not served. See FirebaseAnalytics.kt.
 */
package com.google.firebase.ktx

object Firebase
