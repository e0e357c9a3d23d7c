// Stand-in for Firebase (not served by the registry): the entry object that the analytics and
// firestore stand-ins beside it hang their extension properties on.
package com.google.firebase

object Firebase
