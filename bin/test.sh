#!/usr/bin/env bash
# Builds ldbe and runs all its tests on the sample data, loaded afresh, under Xvfb.
set -e
cd "$(dirname "$0")/.."
. bin/setup.sh --fresh
mvn -B test
