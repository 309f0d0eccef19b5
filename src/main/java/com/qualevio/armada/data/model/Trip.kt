package com.qualevio.armada.data.model
