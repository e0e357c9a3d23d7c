// Stand-in for Cloud Firestore (not served by the registry): a working in-memory document store,
// collection -> document id -> object, for this process only. Results are handed on through the
// real Task of play-services-tasks, so listeners run later on the main thread, as with the cloud.
// With reachable false, as for a phone that is offline, reads and writes fail.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase

class FirebaseFirestore internal constructor() {
    private val collections = mutableMapOf<String, MutableMap<String, Any>>()

    var reachable = true

    fun collection(path: String) = CollectionReference(this, collections.getOrPut(path) { mutableMapOf() })

    internal companion object {
        val instance = FirebaseFirestore()
    }
}

val Firebase.firestore: FirebaseFirestore get() = FirebaseFirestore.instance

class CollectionReference internal constructor(private val db: FirebaseFirestore, private val documents: MutableMap<String, Any>) {
    fun document(id: String) = DocumentReference(db, documents, id)
}

class DocumentReference internal constructor(
    private val db: FirebaseFirestore,
    private val documents: MutableMap<String, Any>,
    private val id: String,
) {
    fun get(): Task<DocumentSnapshot> =
        if (db.reachable) Tasks.forResult(DocumentSnapshot(documents[id])) else Tasks.forException(unreachable())

    fun set(data: Any): Task<Void> {
        if (!db.reachable) return Tasks.forException(unreachable())
        documents[id] = data
        return Tasks.forResult(null)
    }

    private fun unreachable() = IllegalStateException("Firestore is unreachable")
}

/** A document as read; toObject is null for a missing document. */
class DocumentSnapshot internal constructor(private val data: Any?) {
    fun <T> toObject(valueType: Class<T>): T? = data?.let { valueType.cast(it) }
}
