#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
#  1. remaps the Kotlin Android Extensions plugin so that the plain compiler loads it (Remap.java);
#  2. unpacks each AAR: its classes into target/classes, its res/ (with aapt 1's quirks fixed) for aapt;
#  3. runs aapt: R.java for the app and every library package, and the resource apk Robolectric reads;
#  4. copies the sources (Kotlin, and Java where a type must be Java) into target/kotlin-src, less those in build/excluded.txt.
set -euo pipefail
base=$1
target=$2
tools=$target/tools
cd "$base"

if [ ! -f "$tools/android-extensions.jar" ]; then
  java -cp "$tools/asm.jar:$tools/asm-commons.jar:$tools/asm-tree.jar" build/Remap.java \
    "$tools/kotlin-android-extensions.jar" "$tools/android-extensions.jar"
fi

mkdir -p "$target/aar" "$target/classes"
res_args=()
packages=()
for aar in $(tr ':' '\n' < "$target/aars.txt"); do
  dir=$target/aar/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    case $aar in
      */com/afollestad/material-dialogs/*|*/me/zhanghai/android/materialprogressbar/*)
        # built on the old support library: its classes and layouts are pointed at androidx (see Remap.java)
        java -cp "$tools/asm.jar:$tools/asm-commons.jar:$tools/asm-tree.jar" build/Remap.java --jetify \
          "$dir/classes.jar" "$dir/classes-androidx.jar"
        mv "$dir/classes-androidx.jar" "$dir/classes.jar"
        find "$dir/res" -name '*.xml' -exec sed -i -e 's#android\.support\.v7\.widget\.RecyclerView#androidx.recyclerview.widget.RecyclerView#g' \
          -e 's#android\.support\.v7\.widget\.#androidx.appcompat.widget.#g' {} + ;;
      */im/ene/kohii/*)
        # built for ExoPlayer 2.11: two Util helpers it calls are pointed at their 2.14 forms (see Remap.java)
        java -cp "$tools/asm.jar:$tools/asm-commons.jar:$tools/asm-tree.jar" build/Remap.java --kohii \
          "$dir/classes.jar" "$dir/classes-exo214.jar"
        mv "$dir/classes-exo214.jar" "$dir/classes.jar" ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -x "META-INF/*" -d "$target/classes" > /dev/null
    # Kotlin finds the top-level functions of a library (bundleOf, isVisible) through its META-INF/*.kotlin_module
    [ -f "$dir/classes.jar" ] && { unzip -qq -o "$dir/classes.jar" "META-INF/*.kotlin_module" -d "$target/classes" > /dev/null 2>&1 || true; }
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -x "META-INF/*" -d "$target/classes" > /dev/null; done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# R classes of libraries that are not in the build but whose R the code names (com.fxn.pix.R.id.container,
# dev.shreyaspatil.MaterialDialog.R.id.next_button, pl.droidsonroids.gif.R.id.pager): ids of the app's own layouts.
packages+=(com.fxn.pix dev.shreyaspatil.MaterialDialog pl.droidsonroids.gif)

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/aapt"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
  -F "$target/aapt/resources.ap_"

rm -rf "$target/kotlin-src"
mkdir -p "$target/kotlin-src"
(cd src/main/java && find . \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort | grep -vxF -f "$base/build/excluded.txt" \
  | tar -cf - -T - | tar -xf - -C "$target/kotlin-src")
