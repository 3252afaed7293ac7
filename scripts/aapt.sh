#!/usr/bin/env bash
# Unpacks each AAR that Maven copied (its classes into the classes folder, so that they are on the
# compile and test class paths), then compiles the app's resources with those of every AAR
# (Debian's aapt): R for the app and for each library package into the sources folder, and the
# resource package that Robolectric reads.
# Usage: aapt.sh <build dir> <sources dir> <classes dir>
set -euo pipefail
build=$1; sources=$2; classes=$3
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$build/aars" "$classes" "$sources"
for f in "$build"/aar-files/*.aar; do
  dir="$build/aars/$(basename "$f" .aar)"
  if [ ! -d "$dir" ] || [ "$f" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$f" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
    done
  fi
done
args=(-S "$root/src/main/res")
packages=()
for aar in "$build"/aars/*/; do
  [ -d "$aar/res" ] && args+=(-S "$aar/res")
  if [ -f "$aar/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && packages+=("$p")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$sources" -F "$build/resources.ap_" --extra-packages "$extra"
