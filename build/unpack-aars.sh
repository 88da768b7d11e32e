#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars and target/test-aars:
# their classes go into target/classes (test-only ones into target/test-classes), and their
# resources are linked with the app's own by Debian's aapt into target/resources.ap_, which
# Robolectric loads; the libraries' R classes go to target/generated-sources/aapt.
set -euo pipefail
cd "$(dirname "$0")/../target"
rm -rf aar generated-sources/aapt
mkdir -p aar classes test-classes generated-sources/aapt
res=() packages=()
for archive in aars/*.aar test-aars/*.aar; do
  name=$(basename "$archive" .aar)
  dir=aar/$name
  unzip -qo "$archive" -d "$dir"
  case "$archive" in test-aars/*) classes=test-classes ;; *) classes=classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" || [ $? = 1 ] # 1: an empty jar
  if [ -d "$dir/res" ] && [ "$classes" = classes ]; then
    # aapt v1 reads only the long form of an id declaration
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' {} +
    res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I link/android.jar --extra-packages "$extra" \
  -J generated-sources/aapt -F resources.ap_
# The app's own R is the committed one.
rm generated-sources/aapt/tv/caldalin/app/o2sk/R.java
