#!/bin/bash
# Runs in Maven's generate-sources phase (see pom.xml), with the build folder and the left-out list as its arguments:
#  1. unpacks every AAR of target/aar and puts its classes.jar into target/classes;
#  2. makes R (for the app and, through --extra-packages, for every library) with Debian's aapt;
#  3. writes the test_config.properties through which Robolectric finds the app's resources;
#  4. links the sources that are built (src/main/java less leftout.txt) into target/src-java and target/src-kotlin.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$(realpath -m "${1:-target}")"
LEFTOUT="$(realpath -m "${2:-leftout.txt}")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$T/aar-unpacked" "$T/classes" "$T/generated-sources/r"
res_args=()
packages=(butterknife com.facebook com.obvitro.addon com.obvitro.holdem)
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then (cd "$T/classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*' || [ $? = 11 ]); fi
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

assets_args=()
[ -d src/main/assets ] && assets_args=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.cybetor.obvitro | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$extra"

mkdir -p "$T/classes/com/android/tools" src/main/assets
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
PROPS

# The sources that are built: every file of src/main/java but those named in leftout.txt.
rm -rf "$T/src-java" "$T/src-kotlin"
mkdir -p "$T/src-java" "$T/src-kotlin"
{ grep -v '^\s*\(#\|$\)' "$LEFTOUT" || true; } | sed 's/\s*$//' | sort -u > "$T/leftout.sorted"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) \
  | comm -23 - "$T/leftout.sorted" | while read -r f; do
    case "$f" in *.kt) d="$T/src-kotlin" ;; *) d="$T/src-java" ;; esac
    mkdir -p "$d/$(dirname "$f")"
    ln -s "$PWD/src/main/java/$f" "$d/$f"
  done
