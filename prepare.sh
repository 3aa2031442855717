#!/usr/bin/env bash
# Run by Maven before compiling (see pom.xml). Fetches the flat dependency list deps.txt
# (group:artifact:version:type:scope) with no transitive resolution, unpacks each jar and each
# AAR's jars into target/classes (test scope: target/test-classes), and builds the resources and
# R classes with aapt into target/resources.ap_, which Robolectric reads at run time.
set -euo pipefail
cd "$(dirname "$0")"
t=target
d=$t/deps
if [ ! -f $d/done ] || [ deps.txt -nt $d/done ]; then
    rm -rf $d
    mkdir -p $d/aar $t/classes/META-INF/services $t/test-classes/META-INF/services
    awk -F: 'BEGIN { print "<project><modelVersion>4.0.0</modelVersion><groupId>d</groupId><artifactId>d</artifactId><version>1</version><dependencies>" }
        { printf "<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n", $1, $2, $3, $4 }
        END { print "</dependencies></project>" }' deps.txt > $d/pom.xml
    mvn -B -q -f $d/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=lib -Dmdep.prependGroupId=true
    while IFS=: read -r group artifact version type scope; do
        jars=$d/lib/$group.$artifact-$version.$type
        out=$t/classes
        [ "$scope" = test ] && out=$t/test-classes
        [ "$scope" = plugin ] && continue
        if [ "$type" = aar ]; then
            unzip -qo "$jars" -d $d/aar/$group.$artifact
            jars=$(ls $d/aar/$group.$artifact/classes.jar $d/aar/$group.$artifact/libs/*.jar 2>/dev/null || true)
        fi
        for jar in $jars; do
            unzip -qo "$jar" -x module-info.class 'META-INF/versions/*' 'META-INF/services/*' -d $out 2>/dev/null || [ $? = 11 ]
            # Service files of several jars are joined, not overwritten.
            for service in $(unzip -Z1 "$jar" 'META-INF/services/?*' 2>/dev/null || true); do
                unzip -p "$jar" "$service" >> $out/$service
            done
        done
    done < deps.txt
    # aapt v1 knows neither <id name=…/> nor the framework's android:lStar (API 31) that androidx.core declares.
    sed -i -e 's/<id name=/<item type="id" name=/' -e 's/<attr name="android:lStar"\/>/<attr format="float" name="android_lStar"\/>/' $d/aar/*/res/values/values.xml
    touch $d/done
fi
libraries=$(ls -d $d/aar/*/res | sed 's/^/-S /')
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/aar/*/AndroidManifest.xml | sort -u | tr '\n' :)
rm -rf $t/r
mkdir -p $t/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res $libraries \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages ${packages}dev.galletra.paidapps.common -J $t/r -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/r -name R.java)
# The only keys Robolectric reads to find the app's manifest and binary resources.
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=dev.galletra.paidapps
END
