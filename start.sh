#!/usr/bin/env bash
# Starts the stand-in singleplayer host with the mod; lines on standard input are the player's commands.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -Dstyle.color=never -DskipTests process-test-classes dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime >&2
exec java -javaagent:target/host-agent.jar -cp "target/classes:$(cat target/classpath.txt)" net.minecraft.client.main.Main
