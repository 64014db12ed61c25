#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (run by exec-maven-plugin at generate-sources).
#  1. unpack every AAR that maven-dependency-plugin copied to target/aar/{main,test}:
#     its classes go into target/classes (main) or target/test-classes (test), so they are on
#     the compile and test class paths without any further Maven configuration;
#  2. aapt: merge app + library resources, write the library R classes (one R per library
#     package, same ids, like AGP's non-namespaced R) and target/robolectric/resources.ap_;
#  3. write com/android/tools/test_config.properties so Robolectric loads that resource APK.
# Needs: aapt, android-framework-res (Debian), unzip.
set -euo pipefail
BASE=$1; T=$2
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
U=$T/aar-unpacked; GEN=$T/generated-sources/aapt; RB=$T/robolectric
rm -rf "$U" "$GEN" "$RB"; mkdir -p "$U" "$GEN" "$RB" "$T/classes" "$T/test-classes"

res_args=(); pkgs=()
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in "$T"/aar/$scope/*.aar; do
    d=$U/$(basename "$aar" .aar); mkdir -p "$d"
    unzip -qq -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qq -o "$j" -d "$dest"; fi
    done
    if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
      res_args+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

# Debian's aapt is aapt 1 of Android 10 and links against API 29's framework-res:
#  - it wants <item type="id" name="x"/> where aapt2-era AARs write <id name="x"/>;
#  - it does not know the API 31+ attribute lStar that androidx.core declares.
for f in "$U"/*/res/values*/*.xml; do
  sed -i -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
         -e '/<attr name="android:lStar"/d' -e 's/ android:lStar="[^"]*"//g' "$f"
done
grep -rl 'android:lStar' "$U"/*/res | xargs -r sed -i 's/ android:lStar="[^"]*"//g' || true

app_res=(); [ -d "$BASE/src/main/res" ] && app_res=(-S "$BASE/src/main/res")
# Like a Gradle build, the app runs as its applicationId (BuildConfig.APPLICATION_ID) while its
# resources and R stay in the namespace com.example: the packaged manifest and the one Robolectric
# reads carry that package.
APP_ID=$(sed -n 's/.*APPLICATION_ID = "\(.*\)";/\1/p' "$BASE/src/main/java/com/example/BuildConfig.java")
# The tests' manifests also hold the activity that ui-test-manifest contributes under AGP, which
# hosts the composables of createComposeRule().
TEST_ACTIVITY='<activity android:name="androidx.activity.ComponentActivity" android:exported="false" />'
sed -e "s/package=\"com.example\"/package=\"$APP_ID\"/" -e "s#</application>#    $TEST_ACTIVITY\n    </application>#" \
    "$BASE/src/main/AndroidManifest.xml" > "$RB/AndroidManifest.merged.xml"
# aapt knows no manifest attribute newer than API 29: it reads a copy without them.
sed -e 's/ android:dataExtractionRules="[^"]*"//' -e "s#</application>#    $TEST_ACTIVITY\n    </application>#" \
    "$BASE/src/main/AndroidManifest.xml" > "$RB/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$RB/AndroidManifest.xml" "${app_res[@]}" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" --min-sdk-version 21 --target-sdk-version 35 --rename-manifest-package "$APP_ID" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$GEN" -F "$RB/resources.ap_"

# The app keeps its own R.java (fixed ids, pinned by res/values/public.xml): check that aapt
# gave every field that id, then drop aapt's copy so the class is not defined twice.
APP_R=$BASE/src/main/java/com/example/R.java
if [ -f "$APP_R" ]; then
  python3 - "$APP_R" "$GEN/com/example/R.java" <<'PY'
import re, sys
def ids(p):
    out, cls = {}, None
    for line in open(p):
        m = re.search(r'class (\w+)\s*\{', line)
        if m: cls = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and cls: out[cls + '.' + m.group(1)] = int(m.group(2), 0)
    return out
hand, gen = ids(sys.argv[1]), ids(sys.argv[2])
bad = [f"{k}: R.java {v:#x}, aapt {gen.get(k, 0):#x}" for k, v in hand.items() if gen.get(k) != v]
if bad: sys.exit("R.java ids differ from aapt's:\n  " + "\n  ".join(bad))
print(f"android-prep: all {len(hand)} ids of R.java match aapt's")
PY
  rm -f "$GEN/com/example/R.java"
fi

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$RB/resources.ap_
android_merged_manifest=$RB/AndroidManifest.merged.xml
android_custom_package=com.example
PROPS
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"
echo "android-prep: ${#pkgs[@]} library R packages, resources in $RB/resources.ap_"
