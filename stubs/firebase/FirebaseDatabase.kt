/*
 * Stand-in for Firebase's Realtime Database client, which is not served: a read fetches
 * <url>/<path>.json, the database's REST form, from the server named by the system property
 * firebase.database.url (this machine's loopback unless set), and answers on the main thread.
 */
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

import org.json.JSONObject
import org.json.JSONTokener

import java.net.URL

class FirebaseDatabase private constructor(private val url: String) {
    val reference: DatabaseReference
        get() = DatabaseReference(url, "")

    companion object {
        @JvmStatic
        fun getInstance() =
            FirebaseDatabase(System.getProperty("firebase.database.url", "http://localhost:9000"))
    }
}

class DatabaseReference internal constructor(private val url: String, private val path: String) {
    /**
     * Unlike Firebase, which rejects paths containing '.', '#', '$', '[' or ']', this stub accepts
     * any name.
     */
    fun child(name: String) = DatabaseReference(url, if (path.isEmpty()) name else "$path/$name")

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val value = JSONTokener(URL("$url/$path.json").readText()).nextValue()
                main.post { listener.onDataChange(DataSnapshot(value)) }
            } catch (e: Exception) {
                main.post { listener.onCancelled(DatabaseError(e.toString())) }
            }
        }.start()
    }

    /** A REST read holds no connection, so nothing is left to run on disconnect. */
    fun onDisconnect() {}
}

class DataSnapshot(private val value: Any?) {
    /** A JSON object becomes a new instance of type, each key filling the field of its name. */
    fun <T> getValue(type: Class<T>): T? {
        // For a value that is not a JSON object, such as a string, this stub returns null;
        // Firebase would convert a string to String.
        val json = value as? JSONObject ?: return null
        val result = type.getDeclaredConstructor().newInstance()
        for (key in json.keys()) {
            val field = type.declaredFields.find { it.name == key } ?: continue
            field.isAccessible = true
            field.set(result, if (field.type == String::class.java) json.getString(key) else json.get(key))
        }
        return result
    }
}

class DatabaseError(private val message: String) {
    override fun toString() = "DatabaseError: $message"
}

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)

    fun onCancelled(databaseError: DatabaseError)
}
