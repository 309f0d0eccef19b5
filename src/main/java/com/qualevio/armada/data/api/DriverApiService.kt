package com.qualevio.armada.data.api
