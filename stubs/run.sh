#!/usr/bin/env bash
# Starts the stand-in website API and update server (stubs/api.php) on 127.0.0.1 and keeps them
# running until it is stopped (Ctrl-C or SIGTERM), then stops both and removes its state.
#   stubs/run.sh PORT      website API at http://127.0.0.1:PORT/  (the app's server setting)
#                          update server at https://127.0.0.1:PORT+1/update/  (the update setting)
# At start it makes a throw-away TLS certificate (and a Java trust store holding it, for the app's
# runs and tests) and builds, with aapt, the APK that the update manifest offers. STUB_DIR names
# the folder for all of it (default: a new temporary folder). Needs php-cli, socat, openssl, aapt.
set -euo pipefail
PORT=${1:?usage: stubs/run.sh PORT}
TLS_PORT=$((PORT + 1))
HERE=$(cd "$(dirname "$0")" && pwd)
DIR=${STUB_DIR:-$(mktemp -d)}
mkdir -p "$DIR/apk"
trap 'kill $(jobs -p) 2>/dev/null; pkill -f "php -S 127.0.0.1:$PORT " 2>/dev/null; wait 2>/dev/null; rm -rf "$DIR/state"' EXIT
trap 'exit 0' INT TERM

openssl req -x509 -newkey rsa:2048 -nodes -days 2 -subj /CN=127.0.0.1 \
  -addext subjectAltName=IP:127.0.0.1,DNS:localhost -keyout "$DIR/key.pem" -out "$DIR/cert.pem" 2>/dev/null
rm -f "$DIR/truststore.p12"
keytool -importcert -noprompt -alias cinehub-stub -file "$DIR/cert.pem" -keystore "$DIR/truststore.p12" \
  -storetype PKCS12 -storepass changeit >/dev/null 2>&1

# The updates: the app's package at a higher version than BuildConfig's (6 / 2.4) under /update/,
# and at the installed version under /update/current/ (a server with nothing newer).
build_apk() { # CHANNEL VERSION_CODE VERSION_NAME
  mkdir -p "$DIR/apk/$1"
  cat > "$DIR/apk/$1/AndroidManifest.xml" <<XML
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.aistudio.cinehub.mvis"
    android:versionCode="$2" android:versionName="$3">
    <application android:label="CineHub" />
</manifest>
XML
  aapt package -f -M "$DIR/apk/$1/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$DIR/apk/$1/$2-$3.apk"
  jarsigner -keystore "$DIR/signing.p12" -storepass changeit -digestalg SHA-256 -sigalg SHA256withRSA \
    "$DIR/apk/$1/$2-$3.apk" stub >/dev/null
}
# A package parser only reads signed APKs: they are signed with a key made here.
rm -f "$DIR/signing.p12"
keytool -genkeypair -keystore "$DIR/signing.p12" -storetype PKCS12 -storepass changeit -alias stub \
  -keyalg RSA -keysize 2048 -validity 2 -dname CN=cinehub-stub >/dev/null 2>&1
build_apk latest 7 2.5
build_apk current 6 2.4
export STUB_APK_DIR=$DIR/apk STUB_STATE=$DIR/state

# Several workers, so that one client holding a connection open never stalls the others.
PHP_CLI_SERVER_WORKERS=4 php -S 127.0.0.1:"$PORT" -t "$HERE" "$HERE/api.php" >"$DIR/php.log" 2>&1 &
socat OPENSSL-LISTEN:"$TLS_PORT",bind=127.0.0.1,reuseaddr,fork,cert="$DIR/cert.pem",key="$DIR/key.pem",verify=0 \
  TCP:127.0.0.1:"$PORT" 2>>"$DIR/socat.log" &
for _ in $(seq 50); do
  if curl -fs "http://127.0.0.1:$PORT/api.php?action=ping" >/dev/null; then break; fi
  sleep 0.1
done
echo "stub ready: api http://127.0.0.1:$PORT/ update https://127.0.0.1:$TLS_PORT/update/ truststore $DIR/truststore.p12"
wait
