#!/usr/bin/env bash
# Unpacks each AAR in $1 into target/aar/<name> and its classes.jar into the class folder $2.
set -euo pipefail
aars=$1 classes=$2
mkdir -p "$classes"
for aar in "$aars"/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
done
