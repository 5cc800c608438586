#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources). Args: <basedir> <build dir>
#  1. unzip every AAR copied by maven-dependency-plugin into target/aars/<name>/
#  2. put each AAR's classes.jar (+ libs/*.jar) into target/classes (main scope)
#     or target/test-classes (test-only AARs such as androidx.test:monitor)
#  3. aapt (v1): R.java for the app + every AAR package, and the resources apk
#     (+ copies of the manifest and assets) for Robolectric's binary resources mode
#  4. npm install of the backend stand-in (stubs/server)
set -euo pipefail
BASE="$1"; T="$2"
APP_PKG=ir.midanix.app.netcsetra
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/android"

unpack() { # $1 = aar file, $2 = classes dest
  local n; n=$(basename "$1" .aar)
  local d="$T/aars/$n"
  if [ ! -f "$d/.unpacked" ] || [ "$1" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"; touch "$d/.unpacked"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    # rc 11 = "excluded name not matched" (jar without META-INF): fine
    [ -f "$j" ] && { unzip -qq -o "$j" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]; }
  done
  return 0
}

# main-scope AARs (also on the main compile class path)
MAIN_AARS=()
for f in "$T"/aar-files/main/*.aar; do
  unpack "$f" "$T/classes"; MAIN_AARS+=("$(basename "$f" .aar)")
done
# test-only AARs = all minus main
for f in "$T"/aar-files/all/*.aar; do
  [ -f "$T/aar-files/main/$(basename "$f")" ] && continue
  unpack "$f" "$T/test-classes"
done

# resource dirs: app first (wins), then the libraries, most "top-level" first
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
order() { # print main AAR names: design, appcompat, other support/3rd party, then the rest
  printf '%s\n' "${MAIN_AARS[@]}" | awk '
    /design-/ {print 0, $0; next}
    /appcompat-/ {print 1, $0; next}
    /^com\.android\.support/ {print 2, $0; next}
    {print 3, $0}' | sort -k1,1n -k2 | cut -d' ' -f2
}
for n in $(order); do
  d="$T/aars/$n"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

# merged manifest / assets (no library manifest merging needed here)
cp "$BASE/src/main/AndroidManifest.xml" "$T/android/AndroidManifest.xml"
rm -rf "$T/android/assets"; mkdir -p "$T/android/assets"
ASSET_ARGS=()
if [ -d "$BASE/src/main/assets" ]; then
  cp -r "$BASE/src/main/assets/." "$T/android/assets/"; ASSET_ARGS=(-A "$T/android/assets")
fi

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$T/android/AndroidManifest.xml" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" \
  --min-sdk-version 19 --target-sdk-version 28 \
  --custom-package "$APP_PKG" --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_"
echo "build-res: R.java for $APP_PKG + $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages; apk $(stat -c %s "$T/android/resources.ap_") bytes"

# the backend stand-in's packages (socket.io 2.x), for the start command and the tests
if [ ! -d "$BASE/stubs/server/node_modules/socket.io" ]; then
  (cd "$BASE/stubs/server" && npm install --no-audit --no-fund --loglevel=error >/dev/null)
fi
