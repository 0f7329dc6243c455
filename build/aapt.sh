#!/usr/bin/env bash
# Build step run by Maven (exec plugin): unpacks the AARs that the dependency plugin copied,
# puts their classes on the class path and runs Debian's aapt over the app's and the libraries'
# resources, making R for every package and the resource apk that Robolectric loads.
# Usage: build/aapt.sh main FRAMEWORK_RES_APK | build/aapt.sh test
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
unpack() {  # $1 = main|test, $2 = class folder
  for a in "$t/aars/$1"/*.aar; do
    [ -f "$a" ] || continue
    d="$t/aar/$1/$(basename "$a" .aar)"
    rm -rf "$d"; mkdir -p "$d" "$2"; unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
if [ "$1" = test ]; then unpack test "$t/test-classes"; exit 0; fi
unpack main "$t/classes"
res=(); pkgs=()
for d in "$t"/aar/main/*/; do
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  # aapt v1 against API-29 framework-res rejects three forms in newer AAR values.
  find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
  res+=(-S "$d/res")
done
mkdir -p "$t/generated-sources/r"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I "$2" -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
