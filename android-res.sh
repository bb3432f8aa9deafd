#!/usr/bin/env bash
# Build step for Maven: fetches the AndroidX AARs below (their POMs don't resolve transitively in
# Maven), puts their classes into target/classes, and has aapt make the resource table and the R
# classes of the app and of each library.
set -euo pipefail
mkdir -p target && cd target
if [ ! -d aars ]; then
  items=$(while read -r group version artifacts; do
    for a in $artifacts; do
      echo "<artifactItem><groupId>$group</groupId><artifactId>$a</artifactId><version>$version</version><type>aar</type></artifactItem>"
    done
  done <<'LIST'
androidx.activity 1.9.3 activity activity-compose activity-ktx
androidx.annotation 1.4.1 annotation-experimental
androidx.arch.core 2.2.0 core-runtime
androidx.autofill 1.0.0 autofill
androidx.compose.animation 1.7.6 animation-android animation-core-android
androidx.compose.foundation 1.7.6 foundation-android foundation-layout-android
androidx.compose.material 1.6.0 material-icons-core-android
androidx.compose.material 1.7.6 material-ripple-android
androidx.compose.material3 1.3.1 material3-android
androidx.compose.runtime 1.7.6 runtime-android runtime-saveable-android
androidx.compose.ui 1.7.6 ui-android ui-geometry-android ui-graphics-android ui-test-android ui-test-junit4-android ui-text-android ui-unit-android ui-util-android
androidx.core 1.13.1 core core-ktx
androidx.core 1.0.1 core-splashscreen
androidx.customview 1.0.0 customview customview-poolingcontainer
androidx.emoji2 1.3.0 emoji2
androidx.exifinterface 1.3.6 exifinterface
androidx.graphics 1.0.1 graphics-path
androidx.interpolator 1.0.0 interpolator
androidx.lifecycle 2.8.7 lifecycle-livedata-core lifecycle-process lifecycle-runtime-android lifecycle-runtime-compose-android lifecycle-runtime-ktx-android lifecycle-viewmodel-android lifecycle-viewmodel-savedstate
androidx.media 1.7.0 media
androidx.media3 1.5.1 media3-common media3-container media3-database media3-datasource media3-decoder media3-exoplayer media3-extractor
androidx.profileinstaller 1.3.1 profileinstaller
androidx.savedstate 1.2.1 savedstate savedstate-ktx
androidx.startup 1.1.1 startup-runtime
androidx.test 1.0.1 annotation
androidx.test 1.5.0 core runner
androidx.test 1.8.0 monitor
androidx.test.espresso 3.5.0 espresso-core
androidx.test.espresso 3.7.0 espresso-idling-resource
androidx.test.ext 1.1.5 junit
androidx.test.services 1.4.2 storage
androidx.tracing 1.1.0 tracing
androidx.versionedparcelable 1.1.1 versionedparcelable
LIST
)
  cat > aars.xml <<XML
<project><modelVersion>4.0.0</modelVersion><groupId>aars</groupId><artifactId>aars</artifactId><version>1</version>
<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration>
<outputDirectory>aars</outputDirectory><artifactItems>$items</artifactItems></configuration></plugin></plugins></build></project>
XML
  mvn -q -B -f aars.xml dependency:copy
fi
rm -rf aar && mkdir -p aar classes r
res=() packages=()
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    rm -rf "$d"/res/values-v3[1-9] "$d"/res/values-v[4-9]?
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J r -F resources.ap_
javac -nowarn -d classes $(find r -name '*.java')
