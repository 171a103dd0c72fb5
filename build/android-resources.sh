#!/usr/bin/env bash
# Puts the main AARs' classes in target/classes, makes their res readable by Debian's aapt1,
# packages the app's and their resources into target/resources.ap_ (Robolectric reads it) and
# writes the library packages' R classes. The checked-in R.java stays the app's R.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
bash build/unpack-aars.sh target/aars/main target/classes

res=(-S src/main/res)
packages=()
for dir in target/aar/*/; do
  [ -f "$dir/AndroidManifest.xml" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  [ -d "$dir/res" ] || continue
  find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/(<attr [^>]*name="android:[^"]*"[^>]*) format="[^"]*"/\1/g' \
    -e 's/(<attr[^>]*) format="[^"]*"([^>]*name="android:)/\1\2/g' \
    -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
  res+=(-S "$dir/res")
done

gen=target/generated-sources/aapt
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$gen" -F target/resources.ap_
rm -f "$gen/org/obdarex/radiosky/R.java"
