{"status": "OK", "data": [
	{"package_name": "it.ixnolix.dragonrun", "link_icona": "https://cloud.example/product/generic/icon_dragonrun.png", "link_store": "market://details?id=it.ixnolix.dragonrun", "ifa_key": "dragonrun"},
	{"package_name": "it.ixnolix.ninjablade", "link_icona": "https://cloud.example/product/generic/icon_ninjablade.png", "link_store": "market://details?id=it.ixnolix.ninjablade", "ifa_key": "ninjablade"},
	{"package_name": "it.ixnolix.kungfucat", "link_icona": "https://cloud.example/product/generic/icon_kungfucat.png", "link_store": "market://details?id=it.ixnolix.kungfucat", "ifa_key": "kungfucat"}
]}
