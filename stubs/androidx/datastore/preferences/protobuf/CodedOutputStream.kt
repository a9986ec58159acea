// Stand-in for the datastore's shaded protobuf writer, whose members the served jar keeps
// package-private. It hands the wire encoding to protobuf-javalite's CodedOutputStream.
package androidx.datastore.preferences.protobuf

import app.delegate.TaggedDelegate
import java.io.ByteArrayOutputStream
import java.io.OutputStream

/**
 * Built with a public constructor, unlike protobuf's abstract CodedOutputStream, which is obtained
 * through newInstance.
 */
class CodedOutputStream(output: OutputStream) {
    private val out = com.google.protobuf.CodedOutputStream.newInstance(output)

    // The writer that nested messages go through; TaggedDelegate(CodedOutputStream) sets it.
    lateinit var wrapper: TaggedDelegate

    fun writeTag(fieldNumber: Int, wireType: Int) = out.writeTag(fieldNumber, wireType)
    fun writeInt32(fieldNumber: Int, value: Int) = out.writeInt32(fieldNumber, value)
    fun writeUInt32(fieldNumber: Int, value: Int) = out.writeUInt32(fieldNumber, value)
    fun writeUInt64(fieldNumber: Int, value: Long) = out.writeUInt64(fieldNumber, value)
    fun writeFixed32(fieldNumber: Int, value: Int) = out.writeFixed32(fieldNumber, value)
    fun writeFixed64(fieldNumber: Int, value: Long) = out.writeFixed64(fieldNumber, value)
    fun writeBool(fieldNumber: Int, value: Boolean) = out.writeBool(fieldNumber, value)
    fun writeBytes(fieldNumber: Int, value: ByteString) = out.writeByteArray(fieldNumber, value.bytes)
    fun flush() = out.flush()

    // The nested fields are written through a writer on their own stream, then length-prefixed.
    fun writeMessage(fieldNumber: Int, value: AbstractMessageLite, schema: Schema<Any>) {
        val bytes = ByteArrayOutputStream()
        val nested = CodedOutputStream(bytes)
        schema.writeTo(value, TaggedDelegate(nested))
        nested.flush()
        out.writeByteArray(fieldNumber, bytes.toByteArray())
    }
}

/**
 * A public class around a byte array, unlike protobuf's abstract ByteString.
 */
class ByteString(@JvmField val bytes: ByteArray)

abstract class AbstractMessageLite

interface Schema<T> {
    fun writeTo(message: T, writer: TaggedDelegate)
}
