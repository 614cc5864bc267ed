#!/bin/sh
cd "$(dirname "$0")" && exec mvn -q test -Dtest=AppLauncher "$@"
