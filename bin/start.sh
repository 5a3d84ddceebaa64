#!/usr/bin/env bash
# Starts ldbe: the main window, or the main class named, e.g. ifi.dbtg.ldbe.svd.SVDNew
set -e
cd "$(dirname "$0")/.."
. bin/setup.sh
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath
exec java -cp "target/classes:$(cat target/classpath)" "${1:-ifi.dbtg.ldbe.swt.MainWidget}"
