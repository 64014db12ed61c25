/*
 * Reads and writes CrewMemberDto as a JSON object keyed "id", "name", "job" and "department". id
 * and name have no defaults, so a missing key or a null value for either throws. job and
 * department are tracked in a bitmask. When both appear, the plain constructor runs. Otherwise the
 * constructor that takes the mask is looked up through reflection and cached, so the absent fields
 * get their defaults.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
public class CrewMemberDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CrewMemberDto>() {
  /**
   * Indices 0 to 3 follow this key order and drive the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "job", "department")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * Shared by job and department, since both are nullable strings.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "job")

  @Volatile
  private var constructorRef: Constructor<CrewMemberDto>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("CrewMemberDto").append(')') }

  override fun fromJson(reader: JsonReader): CrewMemberDto {
    var id: Int? = null
    var name: String? = null
    var job: String? = null
    var department: String? = null
    // Only bits 2 and 3 are used, matching the job and department parameter positions; id and name
    // are checked separately because they have no defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
        }
        2 -> {
          // Null is accepted, and the bit is still cleared, so an explicit null is kept instead of
          // falling back to the default.
          job = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffffb.toInt())
        }
        3 -> {
          department = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffff7.toInt())
        }
      }
    }
    reader.endObject()
    // This equals -1 with bits 2 and 3 cleared, meaning job and department were both present.
    if (mask0 == (0xfffffff3.toInt())) {
      // All parameters with defaults were provided, call the constructor directly.
      return CrewMemberDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        job = job,
        department = department
      )
    } else {
      // The parameter list is the four fields, then the int mask, then the marker type.
      val localConstructor: Constructor<CrewMemberDto> = this.constructorRef ?:
          CrewMemberDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // For example, {"id":1,"name":"A","job":"X"} gives mask0 = 0xfffffffb, so department takes
      // its default. If id or name is missing, this throws before the constructor runs.
      return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        name ?: throw Util.missingProperty("name", "name", reader),
        job,
        department,
        mask0,
        null
      )
    }
  }

  /**
   * All four keys are written every time; a null job or department is handed to the nullable
   * adapter instead of being skipped here.
   */
  override fun toJson(writer: JsonWriter, value_: CrewMemberDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("job")
    nullableStringAdapter.toJson(writer, value_.job)
    writer.name("department")
    nullableStringAdapter.toJson(writer, value_.department)
    writer.endObject()
  }
}
