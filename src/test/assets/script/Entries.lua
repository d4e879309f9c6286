-- entry
require "main"
