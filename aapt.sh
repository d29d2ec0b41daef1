#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (cwd = project dir), after copy-dependencies put
# every AAR of the tree in target/aar. $1 = extra R packages (colon-separated app module packages).
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
T=target; A=$T/aar; P=$1
S=(-S src/main/res)                 # the app's res first: it wins over the AARs' (they become overlays)
mkdir -p $T/classes $T/generated-sources/r
for aar in $A/*.aar; do
  d=${aar%.aar}; rm -rf "$d"
  unzip -qo "$aar" AndroidManifest.xml classes.jar 'libs/*' 'res/*' -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do      # AAR classes -> target/classes: kotlinc, javac, surefire see them
    [ -f "$j" ] || continue
    unzip -qo "$j" -d $T/classes
    for m in $(unzip -Z1 "$j" | grep '\.kotlin_module$' || true); do  # same-named module files would overwrite
      mv $T/classes/$m $T/classes/META-INF/${d##*/}_${m##*/}          # each other: Kotlin then misses top-level funs
    done
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case $pkg in android.support.*) continue;; esac  # pre-AndroidX AAR (for ARouter): classes only
  P+=:$pkg                                         # AAR classes load <their package>.R at run time
  [ -d "$d/res" ] || continue
  # aapt2-only syntax -> aapt v1: <id name=".."/>; format= on re-declared android: attrs; forward @id refs
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  S+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${S[@]}" \
  -J $T/generated-sources/r --extra-packages "$P" -F $T/resources.ap_
