/*
 * Converts between JSON objects and AppUpdateManifest with Moshi, mapping snake_case JSON keys to
 * the class's constructor parameters. fromJson reads keys in any order and records which of the
 * eleven fields appeared in a bit mask. If all eleven appeared, it calls the constructor directly.
 * Otherwise it reflectively calls the Kotlin defaults constructor, so missing fields take their
 * declared defaults. toJson writes every field back under the same key names, and the reflective
 * constructor is looked up once and cached in constructorRef.
 */
package com.example.update

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppUpdateManifestJsonAdapter(moshi: Moshi) : JsonAdapter<AppUpdateManifest>() {
  /**
   * The order of these names is the contract with fromJson: selectName returns the index into this
   * list, so reordering it must be matched by the when branches and the mask bits below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "ok",
      "package_name",
      "app_name",
      "latest_version_code",
      "latest_version_name",
      "apk_url",
      "apk_size_bytes",
      "sha256",
      "force_update",
      "release_notes",
      "updated_at")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "packageName")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "latestVersionCode")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "apkSizeBytes")

  @Volatile
  private var constructorRef: Constructor<AppUpdateManifest>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("AppUpdateManifest").append(')')
  }

  /**
   * An absent key leaves its local at a placeholder value that is never used, because the mask
   * tells the defaults constructor to apply the declared default instead. An explicit JSON null
   * throws through Util.unexpectedNull, and a repeated key overwrites the earlier value.
   */
  override fun fromJson(reader: JsonReader): AppUpdateManifest {
    var ok: Boolean? = false
    var packageName: String? = null
    var appName: String? = null
    var latestVersionCode: Int? = 0
    var latestVersionName: String? = null
    var apkUrl: String? = null
    var apkSizeBytes: Long? = 0
    var sha256: String? = null
    var forceUpdate: Boolean? = false
    var releaseNotes: String? = null
    var updatedAt: String? = null
    // Starts with all 32 bits set; each field read clears its own bit, from bit 0 (0x1) for ok
    // through bit 10 (0x400) for updatedAt.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          packageName = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("packageName", "package_name", reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          appName = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("appName", "app_name", reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          latestVersionCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latestVersionCode", "latest_version_code", reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          latestVersionName = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("latestVersionName", "latest_version_name", reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          apkUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apkUrl", "apk_url",
              reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          apkSizeBytes = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("apkSizeBytes", "apk_size_bytes", reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          sha256 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sha256", "sha256",
              reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          forceUpdate = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("forceUpdate", "force_update", reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          releaseNotes = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("releaseNotes", "release_notes", reader)
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          updatedAt = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("updatedAt", "updated_at", reader)
          mask0 = mask0 and 0x400.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffff800 is the mask with exactly the low eleven bits cleared, meaning every field was
    // seen. For example, a body with only ok and package_name leaves mask0 at 0xfffffffc, so the
    // else branch runs.
    if (mask0 == 0xfffff800.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AppUpdateManifest(
          ok!!,
          packageName!!,
          appName!!,
          latestVersionCode!!,
          latestVersionName!!,
          apkUrl!!,
          apkSizeBytes!!,
          sha256!!,
          forceUpdate!!,
          releaseNotes!!,
          updatedAt!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (using default arguments)
      @Suppress("UNCHECKED_CAST", "RedundantSuppression")
      val localConstructor: Constructor<AppUpdateManifest> =
          this.constructorRef ?:
              AppUpdateManifest::class.java.getDeclaredConstructor(Boolean::class.java,
              String::class.java, String::class.java, Int::class.javaPrimitiveType,
              String::class.java, String::class.java, Long::class.javaPrimitiveType,
              String::class.java, Boolean::class.java, String::class.java, String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              // The lookup result is stored so later calls skip getDeclaredConstructor.
              this.constructorRef = it
          }
      // The low bits still set in mask0 tell the synthetic constructor which parameters to replace
      // with defaults. With 0xfffffffc, every field except ok and packageName gets its default,
      // and the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          ok,
          packageName,
          appName,
          latestVersionCode,
          latestVersionName,
          apkUrl,
          apkSizeBytes,
          sha256,
          forceUpdate,
          releaseNotes,
          updatedAt,
          mask0,
          null
      )
    }
  }

  /**
   * A null value is rejected rather than written as JSON null; emitting null requires wrapping
   * this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: AppUpdateManifest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Always writes all eleven fields in the same order and under the same keys as options, so
    // output read back by fromJson takes the direct-constructor path.
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("package_name")
    stringAdapter.toJson(writer, value_.packageName)
    writer.name("app_name")
    stringAdapter.toJson(writer, value_.appName)
    writer.name("latest_version_code")
    intAdapter.toJson(writer, value_.latestVersionCode)
    writer.name("latest_version_name")
    stringAdapter.toJson(writer, value_.latestVersionName)
    writer.name("apk_url")
    stringAdapter.toJson(writer, value_.apkUrl)
    writer.name("apk_size_bytes")
    longAdapter.toJson(writer, value_.apkSizeBytes)
    writer.name("sha256")
    stringAdapter.toJson(writer, value_.sha256)
    writer.name("force_update")
    booleanAdapter.toJson(writer, value_.forceUpdate)
    writer.name("release_notes")
    stringAdapter.toJson(writer, value_.releaseNotes)
    writer.name("updated_at")
    stringAdapter.toJson(writer, value_.updatedAt)
    writer.endObject()
  }
}
