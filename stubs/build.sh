#!/usr/bin/env bash
# Stub: builds the archives of the stub update site (stubs/archives/) and the example's starting
# packages/ (editor 1.0 installed), with the JDK's jar tool; clears the staging folder update/.
set -eu
cd "$(dirname "$0")/.."
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
rm -rf stubs/archives packages update
mkdir -p stubs/archives packages

# package NAME VERSION BUILD TIME: a zip holding NAME.jar, which holds package.properties and its licence
package() {
  local dir="$work/$1-$2"
  mkdir -p "$dir/jar"
  cat > "$dir/jar/package.properties" <<PROPERTIES
package.id=$1-$2
package.name=$1
package.version=$2
build.number=$3
build.time=$4
license.file=$1-LICENSE.txt
PROPERTIES
  printf '%s %s のライセンス (スタブ)\n自由に使ってください。\n' "$1" "$2" > "$dir/jar/$1-LICENSE.txt"
  jar --create --file "$dir/$1.jar" -C "$dir/jar" .
  jar --create --no-manifest --file "stubs/archives/$1-$2.zip" -C "$dir" "$1.jar"
}
package editor 1.0 100 "2026-12-01 10:00"
package editor 1.1 110 "2026-12-08 10:00"
package viewer 1.0 200 "2026-12-08 10:00"
cp "$work/editor-1.0/editor.jar" packages/
