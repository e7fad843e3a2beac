#!/bin/bash
# Starts GoogleTranslate as its users run it: the MIDlet in MicroEmulator's window, with the phone's
# media stand-ins first on its class path, its network answered by the stand-in server
# (stubs/server) and its microphone the file $MICROPHONE. Without a screen: xvfb-run -a stubs/run.sh
set -e
cd "$(dirname "$0")/.."
mvn -q package -DskipTests
PORT=${PORT:-8089}
java stubs/server/StandInServer.java "$PORT" target/GoogleTranslate.jad &
SERVER=$!
trap 'kill $SERVER' EXIT
until (echo > /dev/tcp/127.0.0.1/$PORT) 2> /dev/null; do sleep 0.5; done
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dmicrophone="$MICROPHONE" \
    -cp "target/GoogleTranslate-phone.jar:target/lib/*" org.microemu.app.Main \
    --impl org.microemu.cldc.file.FileSystem --appclasspath target/GoogleTranslate.jar \
    --propertiesjad target/GoogleTranslate.jad com.hello.HelloWorld
