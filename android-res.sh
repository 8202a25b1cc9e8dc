#!/bin/bash
# Run by pom.xml (initialize): fetches the androidx closure listed below (Maven can't follow their POMs) into
# target/classes, builds one resource table and the R classes with aapt, and writes Robolectric's test config.
set -euo pipefail
export JAVA_HOME=$4
cd "$(dirname "$0")"
P=$PWD T=$PWD/target FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$T/aar" "$T/classes" "$T/r-src" "$T/assets" "$T/test-classes/com/android/tools"
# group:artifact:version[:type], type aar unless given
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
  while IFS=: read -r g a v t; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${t:-aar}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done <<'LIBS'
androidx.activity:activity:1.9.3
androidx.activity:activity-compose:1.9.3
androidx.annotation:annotation-jvm:1.9.1:jar
androidx.arch.core:core-common:2.2.0:jar
androidx.arch.core:core-runtime:2.2.0
androidx.collection:collection-jvm:1.5.0:jar
androidx.compose.animation:animation-android:1.7.6
androidx.compose.animation:animation-core-android:1.7.6
androidx.compose.foundation:foundation-android:1.7.6
androidx.compose.foundation:foundation-layout-android:1.7.6
androidx.compose.material:material-icons-core-android:1.7.6
androidx.compose.material:material-icons-extended-android:1.7.6
androidx.compose.material:material-ripple-android:1.7.0
androidx.compose.material3:material3-android:1.3.1
androidx.compose.runtime:runtime-android:1.7.6
androidx.compose.runtime:runtime-saveable-android:1.7.6
androidx.compose.ui:ui-android:1.7.6
androidx.compose.ui:ui-geometry-android:1.7.6
androidx.compose.ui:ui-graphics-android:1.7.6
androidx.compose.ui:ui-text-android:1.7.6
androidx.compose.ui:ui-unit-android:1.7.6
androidx.compose.ui:ui-util-android:1.7.6
androidx.core:core:1.13.1
androidx.core:core-ktx:1.13.1
androidx.customview:customview-poolingcontainer:1.0.0
androidx.emoji2:emoji2:1.3.0
androidx.lifecycle:lifecycle-common-jvm:2.8.7:jar
androidx.lifecycle:lifecycle-runtime-android:2.8.7
androidx.lifecycle:lifecycle-runtime-compose-android:2.8.7
androidx.lifecycle:lifecycle-viewmodel-android:2.8.7
androidx.lifecycle:lifecycle-viewmodel-savedstate:2.8.7
androidx.lifecycle:lifecycle-viewmodel-compose-android:2.8.7
androidx.room:room-common-jvm:2.8.4:jar
androidx.room:room-runtime-android:2.8.4
androidx.savedstate:savedstate:1.2.1
androidx.sqlite:sqlite-android:2.6.2
androidx.sqlite:sqlite-framework-android:2.6.2
androidx.tracing:tracing:1.0.0
org.jetbrains.kotlinx:kotlinx-coroutines-android:1.8.1:jar
org.jetbrains.kotlinx:kotlinx-coroutines-core-jvm:1.8.1:jar
androidx.compose.ui:ui-test-android:1.7.6
androidx.compose.ui:ui-test-junit4-android:1.7.6
androidx.compose.ui:ui-test-manifest:1.7.6
androidx.test:core:1.5.0
androidx.test:monitor:1.6.1
androidx.test.espresso:espresso-core:3.5.0
androidx.test.espresso:espresso-idling-resource:3.5.0
androidx.test.ext:junit:1.1.5
org.hamcrest:hamcrest-library:1.3:jar
org.jetbrains.kotlinx:kotlinx-coroutines-test-jvm:1.8.1:jar
LIBS
  echo '</dependencies></project>'; } > "$T/libs-pom.xml"
"$1/bin/mvn" -B -q -f "$T/libs-pom.xml" -Dmaven.repo.local="$2" $([ "$3" = offline=true ] && echo -o) \
  org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory="$T/aar-files"
for f in "$T"/aar-files/*; do
  case $f in
    *.jar) unzip -q -o "$f" -d "$T/classes" ;;
    *.aar) d="$T/aar/$(basename "$f" .aar)"; unzip -q -o "$f" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi; done ;;
  esac
done
res_args=(); pkgs=()
for d in "$T"/aar/*/; do
  m="$d/AndroidManifest.xml"
  [ -f "$m" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt knows no android:lStar (API 31) and no <id name=../>
    grep -rlE 'android:lStar|<id name=' "$d/res" | xargs -r sed -i -e '/android:lStar/d' -e 's/<id name=/<item type="id" name=/g' || true
    res_args+=(-S "$d/res")
  fi
done
# Robolectric's merged manifest: ours plus the AARs' <activity> elements (providers left out)
perl -0777 -ne 'print "$1\n" while /(<activity\b[^>]*?\/>|<activity\b[^>]*>.*?<\/activity>)/gs' "$T"/aar/*/AndroidManifest.xml > "$T/lib-activities.xml"
LIBACT="$T/lib-activities.xml" perl -0777 -pe 'BEGIN { local $/; open F, "<", $ENV{LIBACT} or die; $a = <F> } s/<\/application>/$a<\/application>/' \
  "$P/src/main/AndroidManifest.xml" > "$T/AndroidManifest.xml"
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^com\.example$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$T/AndroidManifest.xml" -S "$P/src/main/res" "${res_args[@]}" \
  -I "$FW" -J "$T/r-src" -F "$T/resources.ap_" --extra-packages "$extra"
"$JAVA_HOME/bin/javac" -nowarn -d "$T/classes" $(find "$T/r-src" -name R.java)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=com.example
PROPS
