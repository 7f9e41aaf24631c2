{"status": "OK", "data": {"image_url": "https://cloud.example/product/generic/interstitial.png", "link": "market://details?id=it.ixnolix.dragonrun", "dismiss_min_interval": 3, "date": "2026-12-10"}}
