#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into <build dir>/aar (their classes into the class folders)
# and compiles the app's resources with theirs into R.java and resources.ap_ (read by Robolectric).
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
rm -rf "$target/aar/x" && mkdir -p "$target/aar/x"
res=(-S src/main/res)
packages=()
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target/aar/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    # The test list holds main's AARs too: only Robolectric's own are unpacked from it.
    [ "$scope" = test ] && [ -f "$target/aar/main/$name.aar" ] && continue
    dir=$target/aar/x/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ "$scope" = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/resources.ap_"
