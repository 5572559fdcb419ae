#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied into target/aars and
# target/test-aars, puts their classes on the class path (test-only ones on the test class path)
# and compiles the app's and the libraries' resources with Debian's aapt into R (final ids, package
# ir.gardatia.aghleshgh and each library's own) and target/resources.ap_, which Robolectric loads.
set -euo pipefail
t=target
res=(-S src/main/res)
pkgs=()
mkdir -p "$t/unpacked" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
for a in "$t"/test-aars/*.aar; do
  n=$(basename "$a" .aar)
  d="$t/unpacked/$n"
  rm -rf "$d"
  unzip -q -o "$a" -d "$d"
  out="$t/test-classes"
  if [ -e "$t/aars/$n.aar" ]; then
    out="$t/classes"
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
  done
done
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$t/resources.ap_"
